// Stand-in for RoboBinding 0.7's @org.robobinding.presentationmodel.ItemPresentationModel (that
// version is not served by any registry): names the per-item model class of a list property.
package org.robobinding.presentationmodel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemPresentationModel {
    Class<?> value();
}
