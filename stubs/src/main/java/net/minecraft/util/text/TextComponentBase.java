/* Stand-in for Minecraft 1.12.2's TextComponentBase (host class): siblings and style. */
package net.minecraft.util.text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TextComponentBase implements ITextComponent {
    protected List<ITextComponent> siblings = new ArrayList<>();
    private Style style;

    @Override
    public ITextComponent func_150257_a(ITextComponent component) {
        // Vanilla also sets this component's style as the sibling's parent style, but here
        // siblings inherit nothing.
        siblings.add(component);
        return this;
    }

    @Override
    public ITextComponent func_150258_a(String text) {
        return func_150257_a(new TextComponentString(text));
    }

    @Override
    public List<ITextComponent> func_150253_a() {
        return siblings;
    }

    @Override
    public Style func_150256_b() {
        if (style == null) {
            style = new Style();
        }
        return style;
    }

    @Override
    public ITextComponent func_150255_a(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public String func_150260_c() {
        StringBuilder out = new StringBuilder(func_150261_e());
        for (ITextComponent sibling : siblings) {
            out.append(sibling.func_150260_c());
        }
        return out.toString();
    }

    protected <T extends TextComponentBase> T copyInto(T copy) {
        copy.func_150255_a(func_150256_b().func_150232_l());
        for (ITextComponent sibling : siblings) {
            copy.func_150257_a(sibling.func_150259_f());
        }
        return copy;
    }

    @Override
    public Iterator<ITextComponent> iterator() {
        // This yields only this component and its direct siblings, uncopied, while vanilla yields
        // copies of nested siblings too.
        List<ITextComponent> all = new ArrayList<>();
        all.add(this);
        all.addAll(siblings);
        return all.iterator();
    }

    @Override
    public String toString() {
        return func_150260_c();
    }
}
