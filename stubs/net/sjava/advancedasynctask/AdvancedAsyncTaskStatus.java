// Stand-in for net.sjava.advancedasynctask.AdvancedAsyncTaskStatus (AdvancedAsyncTask library, not served by a
// Maven registry): the life-cycle state of an AdvancedAsyncTask.
package net.sjava.advancedasynctask;

public enum AdvancedAsyncTaskStatus {
    PENDING,
    RUNNING,
    FINISHED
}
