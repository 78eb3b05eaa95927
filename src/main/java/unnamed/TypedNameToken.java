/*
 * Named token that passes its type name and unsigned flag straight to the base class.
 */
package unnamed;

public final class TypedNameToken extends NamedToken {

    public TypedNameToken(String typeName, byte isUnsigned) {
        super(typeName, isUnsigned);
    }
}
