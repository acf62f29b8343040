/*
 * Gives access to an edit-state provider and to every child that must react to edit changes.
 */
package com.oplus.view.interfaces

interface IViewEditStateChildFinder {
    val stateProvider: IEditStateProvider

    val allEditSensitiveChild: List<IEditStateSensitiveChild>
}
