// Stand-in for the vendor physics engine's particle (package app.physics), which no registry
// serves: a point mass with its position and velocity.
package app.physics;

import app.math.Vec2;

public class Particle {
    public final Vec2 position = new Vec2();
    public final Vec2 velocity = new Vec2();
    public float mass = 1f;
    public float invMass = 1f;

    public float getMass() {
        return mass;
    }

    public Vec2 getWorldCenter() {
        return position;
    }
}
