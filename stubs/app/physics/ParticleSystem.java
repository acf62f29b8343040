// Stand-in for the vendor physics engine's particle system (package app.physics), which no
// registry serves: only the scratch vector that app/spring asks of it.
package app.physics;

import app.math.Vec2;

public class ParticleSystem {
    public Vec2 getTempVec() {
        return new Vec2();
    }
}
