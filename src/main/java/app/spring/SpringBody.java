/*
 * Soft spring constraint pulling a particle toward a target point, tuned by frequency and damping
 * ratio. integrate must run before applyCorrection each step, because it computes the scale,
 * effective-mass, matrix and position-error values that applyCorrection reads. tmp accumulates the
 * impulse across calls.
 */
package app.spring;

import app.math.Mat2;
import app.math.Vec2;
import app.physics.Particle;
import app.physics.ParticleSystem;

public class SpringBody {
    // doubly linked list
    public SpringBody prev = null;
    public SpringBody next = null;

    public Particle bodyA;
    public Particle bodyB;

    public boolean touching;

    public float gamma;
    public float scale;
    public float invEffMass;
    public final Vec2 linear = new Vec2();

    public final Vec2 tmpOffset = new Vec2();

    public final Vec2 target = new Vec2();
    public final Vec2 tmp = new Vec2();

    public final Mat2 matrix = new Mat2();

    public float maxForce;

    public float frequencyHz;

    public float dampingRatio;

    public final Vec2 anchor;

    public ListNode nodeA;
    public ListNode nodeB;
    /**
     * The vector passed as group becomes anchor and is overwritten as scratch in applyCorrection.
     */
    public SpringBody(final Vec2 group, SpringConfig config) {

        super();
        this.anchor = group;

        this.gamma = 0.0f;
        this.invEffMass = 0.0f;

        this.bodyA = config.bodyA;
        this.bodyB = config.bodyB;
        this.touching = false;

        this.nodeA = new ListNode();
        this.nodeB = new ListNode();

        // Any negative value returns early, leaving target, linear, maxForce, frequency and
        // damping at zero.
        if (config.frequencyHz < 0 || config.maxForce < 0 || config.dampingRatio < 0) {
            return;
        }

        this.target.set(config.anchor);
        // linear keeps the initial offset of bodyB's center from the target, subtracted from the
        // position error later.
        this.linear.set(this.bodyB.getWorldCenter()).sub(this.target);

        this.maxForce = config.maxForce;
        this.frequencyHz = config.frequencyHz;
        this.dampingRatio = config.dampingRatio;
    }

    public static SpringBody create(ParticleSystem system, SpringConfig info){
        return new SpringBody(system.getTempVec(), info);
    }

    public final Particle getBodyA() {
        return this.bodyA;
    }

    public final Particle getBodyB() {
        return this.bodyB;
    }

    public Vec2 getTarget() {
        return this.target;
    }

    /**
     * Computes the soft constraint coefficients for this step and applies the
     * accumulated impulse to the particle's velocity.
     */
    public void integrate(Particle particle, final float dt) {
        this.scale = particle.invMass;

        // 2 * PI * frequency
        final float omega = this.frequencyHz * 6.2831855f;

        final float damping = particle.getMass() * 2.0f * this.dampingRatio * omega;

        final float stiffness = particle.getMass() * (omega * omega) * dt;

        final float softness = (damping + stiffness);
        // float epsilon
        if (softness > 1.1920929e-07f) {
            // Continuing the example, dt times 84.01 is 1.40, inverted below to about 0.714, so
            // gamma is about 16.92.
            this.invEffMass = dt * softness;
        } else {
            this.invEffMass = 0.0f;
        }
        if (this.invEffMass != 0.0f) {
            this.invEffMass = 1.0f / this.invEffMass;
        }

        this.gamma = stiffness * this.invEffMass;

        // Only diagonal entries are written before inversion.
        this.matrix.col1.x = this.scale + this.invEffMass;
        this.matrix.col2.y = this.scale + this.invEffMass;
        this.matrix.invert();

        // Position error beyond the initial offset, scaled by gamma, acts as a velocity bias.
        this.tmpOffset.set(particle.position).sub(this.linear).sub(getTarget()).mul(gamma);

        // The impulse accumulated in tmp is applied again at step start.
        particle.velocity.x += this.scale * this.tmp.x;
        particle.velocity.y += this.scale * this.tmp.y;
    }

    public void setDampingRatio(float ratio) {
        this.dampingRatio = ratio;
    }

    public void setFrequency(float hz) {
        this.frequencyHz = hz;
    }

    public void setTargetXY(float x, float y) {
        this.target.x = x;
        this.target.y = y;
    }

    public void setTarget(final Vec2 target) {
        this.target.set(target);
    }

    /**
     * Solves the velocity constraint and adds the resulting impulse to the particle.
     */
    public void applyCorrection(Particle particle) {

        // anchor becomes minus the sum of softened accumulated impulse, bias and current velocity;
        // multiplied by the inverted matrix, it is this call's impulse.
        this.anchor.set(this.tmp);
        this.anchor.mul(this.invEffMass).add(this.tmpOffset).add(particle.velocity).negate();

        Mat2.mulToOut(this.matrix, this.anchor,this.anchor);

        // The impulse is added to tmp so the next integrate reapplies it.
        this.tmp.add(this.anchor);

        particle.velocity.add(this.anchor.mul(this.scale));
    }

}
