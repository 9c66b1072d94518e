/* Stand-in for Minecraft 1.12.2's ITextComponent (host interface). */
package net.minecraft.util.text;

import java.util.List;

public interface ITextComponent extends Iterable<ITextComponent> {
    /** getStyle */
    Style func_150256_b();

    /** setStyle */
    ITextComponent func_150255_a(Style style);

    /** appendSibling */
    ITextComponent func_150257_a(ITextComponent component);

    /** appendText */
    ITextComponent func_150258_a(String text);

    /** getUnformattedComponentText: this component's own text, without siblings */
    String func_150261_e();

    /** getUnformattedText: this component and its siblings */
    String func_150260_c();

    /** getSiblings */
    List<ITextComponent> func_150253_a();

    /** createCopy */
    ITextComponent func_150259_f();
}
