/*
 * Pairs a nullable resource id with a non-null, mutable title.
 */
package com.tallevio.trainersstation.model

data class DrawerMenuItemModel(
    var logoResId: Int?, var title: String,
){}
