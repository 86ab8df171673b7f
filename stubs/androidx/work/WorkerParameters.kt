// Stand-in for androidx.work.WorkerParameters (not served on Maven Central): what WorkManager hands
// a worker it creates.
package androidx.work

class WorkerParameters(val inputData: Data)
