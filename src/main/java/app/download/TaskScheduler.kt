package app.download

/**
 * A scheduler of download tasks.
 */
interface TaskScheduler
