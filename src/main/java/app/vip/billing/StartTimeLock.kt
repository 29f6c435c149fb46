package app.vip.billing

/** Guards the read, advance and write of the old-user promo cycle's stored end time. */
object StartTimeLock
