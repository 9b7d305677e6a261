// Stands for the (here empty) binding-adapter component interface the data-binding compiler generates.
package androidx.databinding

/**
 * This interface declares no members. The bindings here only pass it on to ViewDataBinding.
 */
interface DataBindingComponent
