/*
 * A Resources built on the plugin's asset manager, display metrics and configuration, so each
 * super call reads from the plugin apk. Each overridden lookup tries the plugin first. When it
 * throws NotFoundException, the same call is made on the host resources with the same arguments.
 * If there is no usable host, the plugin's own exception is rethrown. getIdentifier has no
 * exception and uses 0 to mean not found. Lookups that are not overridden here are answered from
 * the plugin's assets alone.
 */
package com.eltator.core;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.InputStream;

/**
 * Resources of the sandbox plugin with the host's as fallback: every lookup is tried on the
 * plugin's resources first, and a resource the plugin lacks is taken from the host.
 */
public class PluginResources extends Resources {

    private final Resources host;

    /**
     * This Resources constructor is deprecated in the platform, so the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public PluginResources(Resources plugin, Resources host) {
        // Plugin resource IDs resolve against these assets; a value found this way is returned
        // from the plugin even if the host has the same ID.
        super(plugin.getAssets(), plugin.getDisplayMetrics(), plugin.getConfiguration());
        this.host = host;
    }

    private boolean hasHost() {
        // Passing this instance as its own host would make every miss call itself again without
        // end, so that case counts as having no host.
        return host != null && host != this;
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        try {
            // For example, an ID that only the host has makes this call throw; getText(id) then
            // returns the host's text, and only a miss in both throws.
            return super.getText(id);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getText(id);
            }
            throw e;
        }
    }

    @Override
    public String getString(int id) throws NotFoundException {
        try {
            return super.getString(id);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getString(id);
            }
            throw e;
        }
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        try {
            return super.getString(id, formatArgs);
        } catch (NotFoundException e) {
            if (hasHost()) {
                // The same format arguments go to the host, so a host string is formatted just as
                // a plugin string would be.
                return host.getString(id, formatArgs);
            }
            throw e;
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        try {
            return super.getDrawable(id, theme);
        } catch (NotFoundException e) {
            if (hasHost()) {
                // The caller's theme is passed on unchanged to the host lookup.
                return host.getDrawable(id, theme);
            }
            throw e;
        }
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        try {
            return super.getColor(id, theme);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getColor(id, theme);
            }
            throw e;
        }
    }

    @Override
    public ColorStateList getColorStateList(int id, Theme theme) throws NotFoundException {
        try {
            return super.getColorStateList(id, theme);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getColorStateList(id, theme);
            }
            throw e;
        }
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        try {
            // A plugin value is scaled with the plugin's display metrics, and a fallback value
            // with the host's.
            return super.getDimension(id);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getDimension(id);
            }
            throw e;
        }
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        try {
            return super.getDimensionPixelSize(id);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getDimensionPixelSize(id);
            }
            throw e;
        }
    }

    @Override
    public int getInteger(int id) throws NotFoundException {
        try {
            return super.getInteger(id);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getInteger(id);
            }
            throw e;
        }
    }

    @Override
    public boolean getBoolean(int id) throws NotFoundException {
        try {
            return super.getBoolean(id);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getBoolean(id);
            }
            throw e;
        }
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        try {
            return super.getLayout(id);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getLayout(id);
            }
            throw e;
        }
    }

    @Override
    public XmlResourceParser getXml(int id) throws NotFoundException {
        try {
            return super.getXml(id);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.getXml(id);
            }
            throw e;
        }
    }

    @Override
    public InputStream openRawResource(int id) throws NotFoundException {
        try {
            // The returned stream comes from whichever resources had the ID; the caller must close
            // it in either case.
            return super.openRawResource(id);
        } catch (NotFoundException e) {
            if (hasHost()) {
                return host.openRawResource(id);
            }
            throw e;
        }
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        try {
            super.getValue(id, outValue, resolveRefs);
        } catch (NotFoundException e) {
            if (hasHost()) {
                host.getValue(id, outValue, resolveRefs);
                // The return is needed after the host has filled outValue, otherwise the plugin's
                // exception would be rethrown.
                return;
            }
            throw e;
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        // For example, a name defined only in the host gives 0 from the plugin and then the host's
        // ID; a name in neither gives 0.
        int id = super.getIdentifier(name, defType, defPackage);
        if (id == 0 && hasHost()) {
            id = host.getIdentifier(name, defType, defPackage);
        }
        return id;
    }
}
