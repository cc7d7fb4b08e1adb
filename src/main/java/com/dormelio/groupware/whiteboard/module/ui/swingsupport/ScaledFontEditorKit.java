package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Editor kit of the text editor tool: documents are ScaledFontStyledDocuments, and the view
 * factory can lay out again every view it made when the zoom changed.
 */
public class ScaledFontEditorKit extends StyledEditorKit
{
    private final ScaledFontViewFactory viewFactory = new ScaledFontViewFactory(super.getViewFactory());

    /**
     * The kit's view factory; it remembers the views it made.
     */
    public static class ScaledFontViewFactory implements ViewFactory
    {
        private final ViewFactory base;
        private final List<WeakReference<View>> views = new ArrayList<WeakReference<View>>();

        ScaledFontViewFactory(ViewFactory base)
        {
            this.base = base;
        }

        public View create(Element elem)
        {
            View view = base.create(elem);
            views.add(new WeakReference<View>(view));
            return view;
        }

        /**
         * Makes every view that still exists measure itself again.
         */
        public void updateViews()
        {
            for (Iterator<WeakReference<View>> it = views.iterator(); it.hasNext();)
            {
                View v = it.next().get();
                if (v == null)
                    it.remove();
                else
                    v.preferenceChanged(null, true, true);
            }
        }
    }

    public Document createDefaultDocument()
    {
        return new ScaledFontStyledDocument(true);
    }

    public ViewFactory getViewFactory()
    {
        return viewFactory;
    }

    public ScaledFontViewFactory getScaledFontViewFactory()
    {
        return viewFactory;
    }
}
