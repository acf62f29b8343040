// Stand-in for the vendor's physics animation kit under the names the resize frame and the panel
// import (physics.*): the same kit as dynamicanim.*.
package physics

typealias PhysicsSpringAnimation = dynamicanim.KeyFilter
typealias PhysicsSpringForce = dynamicanim.SpringBuilder
typealias PhysicsAnimation = dynamicanim.DynamicAnim
typealias SpringConfig = dynamicanim.SpringBuilder
typealias SpringPhysicsAnimation = dynamicanim.KeyFilter
