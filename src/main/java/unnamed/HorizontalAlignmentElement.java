/*
 * Layout modifier element that creates and refreshes an alignment node whose orientation is always
 * horizontal. create builds a new node from the stored alignment and inspector info. update writes
 * the same three values into an existing node, so a reused node ends up matching a newly created
 * one.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

final class HorizontalAlignmentElement<T> extends NodeElement {
    public HorizontalAlignmentElement(AlignmentValue alignment, Function2<Object, Object, Object> inspectorInfo) {
        this.alignment = alignment;
        this.inspectorInfo = inspectorInfo;
    }

    @Override
    public final UiNodeBase create() {
        final var res = new AlignmentNode();
        res.alignment = this.alignment;
        res.inspectorInfo = this.inspectorInfo;
        res.orientation = LayoutOrientation.Horizontal;
        return res;
    }

    @Override
    public final void update(UiNodeBase node) {
        final var alignmentNode = (AlignmentNode) node;
        alignmentNode.alignment = this.alignment;
        alignmentNode.inspectorInfo = this.inspectorInfo;
        alignmentNode.orientation = LayoutOrientation.Horizontal;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;

        final var that = other instanceof HorizontalAlignmentElement ? (HorizontalAlignmentElement)other : null;
        // Both fields are compared by reference, so two elements with equal but distinct alignment
        // objects are not equal.
        return that != null && this.alignment == that.alignment && this.inspectorInfo == that.inspectorInfo;
    }

    @Override
    public final int hashCode() {
        // Combines the hashes of alignment, inspector info and the horizontal orientation with
        // multiplier 31. Both fields must be non-null here.
        return (this.alignment.hashCode() * 31 + this.inspectorInfo.hashCode()) * 31 + LayoutOrientation.Horizontal.hashCode();
    }

    public final AlignmentValue alignment;
    public final Function2<Object, Object, Object> inspectorInfo;
}
