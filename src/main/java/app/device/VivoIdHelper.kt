package app.device

/** Names one cached lookup of [app.task.TaskExecutor]: results are cached per mode. */
class VivoIdHelper(@JvmField val mode: Int)
