// Stand-in for the AWS Mobile SDK transfer state (com.amazonaws.mobileconnectors.s3.transferutility),
// which the served desktop AWS SDK lacks.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * The AWS Mobile SDK enum also has states such as RESUMED_WAITING, WAITING_FOR_NETWORK and
 * UNKNOWN.
 */
public enum TransferState {
    WAITING,
    IN_PROGRESS,
    PAUSED,
    COMPLETED,
    CANCELED,
    FAILED
}
