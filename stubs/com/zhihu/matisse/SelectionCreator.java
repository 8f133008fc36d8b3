// Stand-in for Matisse's SelectionCreator: collects the pick options and starts the system picker.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    /**
     * This option is ignored in this stub, unlike Matisse, which keeps it for its own picker
     * screen. The same holds for theme, countable, originalEnable, maxOriginalSize and
     * imageEngine.
     */
    public SelectionCreator showSingleMediaType(boolean singleMediaType) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        List<String> types = new ArrayList<>();
        String family = null;
        if (mimeTypes != null) {
            for (MimeType type : mimeTypes) {
                String name = type.toString();
                types.add(name);
                String top = name.substring(0, name.indexOf('/'));
                family = family == null || family.equals(top) ? top : "*";
            }
        }
        // One media family (image or video) narrows the picker to it; a mix or no types shows everything.
        intent.setType(family == null || "*".equals(family) ? "*/*" : family + "/*");
        if (!types.isEmpty()) intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        // maxSelectable only switches multiple picks on; the system picker does not cap the count
        // as Matisse does.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
