// Stand-in for the vendor's physics animation kit under the names the recent-app animation imports
// (animation.*): the same kit as dynamicanim.*.
package animation

typealias FeatureUtil = dynamicanim.DynamicAnim
typealias KeyFilter = dynamicanim.KeyFilter
typealias SpringParams = dynamicanim.SpringBuilder
