package stores

/** The kind of store the application is built for (1 is the mainland store). */
interface StoreTypeProvider {
    val storeType: Int
}
