// Stand-in for RoboBinding 0.7's org.robobinding.presentationmodel.AbstractPresentationModel (that
// version is not served by any registry): the base of a presentation model. Nothing here binds it
// to views, and the app calls none of its members.
package org.robobinding.presentationmodel;

public abstract class AbstractPresentationModel {
}
