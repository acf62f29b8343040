/*
 * Construction parameters for SpringBody; defaults are zero anchor, unbounded maxForce, 6 Hz and
 * damping 0.8, and bodyB must be set when all values are non-negative.
 */
package app.spring;

import app.math.Vec2;
import app.physics.Particle;

public class SpringConfig {
    public Particle bodyA;

    public Particle bodyB;

    /**
     * Initial target of the spring.
     */
    public final Vec2 anchor;

    public float maxForce;
    public float frequencyHz;

    public float dampingRatio;

    public SpringConfig(){

        anchor = new Vec2();
        this.anchor.setXY(0,0);

        this.maxForce = Float.MAX_VALUE;
        this.frequencyHz = 6;
        this.dampingRatio = 0.80f;
    }

}
