// Stands for the merged mapper the data-binding compiler generates; DataBindingUtil loads it by this name.
package androidx.databinding

/**
 * Adding the app's mapper here lets DataBindingUtil resolve the app's layouts through the merged
 * lookup.
 */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(com.tallevio.trainersstation.DataBinderMapperImpl())
    }
}
