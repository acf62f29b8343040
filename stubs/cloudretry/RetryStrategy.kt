// Stand-in for the config SDK's retry strategy (one-segment package "cloudretry"): how many times
// and how many seconds apart a failed update is tried again.
package cloudretry

class RetryStrategy(val retryCount: Int, val intervalSeconds: Int)
