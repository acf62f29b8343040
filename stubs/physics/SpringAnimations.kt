// Stand-in for the vendor's physics animation kit under the names the resize frame imports
// (physics.*): the same kit as dynamicanim.*.
package physics

typealias PhysicsSpringAnimation = dynamicanim.KeyFilter
typealias PhysicsSpringForce = dynamicanim.SpringBuilder
