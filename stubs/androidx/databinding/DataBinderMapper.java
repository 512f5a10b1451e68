/* Stand-in for the Data Binding runtime's DataBinderMapper: the base of the generated per-module mapper classes.
 * The two mappers in the tree map no layouts and override nothing, so the base has no members. */
package androidx.databinding;

public abstract class DataBinderMapper {
}
