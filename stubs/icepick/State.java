// Stand-in for Icepick's @State annotation (frankiesardo:icepick): marks fields that Icepick's
// saveInstanceState/restoreInstanceState would keep across a recreation. The app only annotates
// fields and never calls those methods, so the annotation is all there is.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}
