package region

/** The data centre that the SDK's data goes to. */
enum class DataCenter {
    DATA_CENTER_2
}
