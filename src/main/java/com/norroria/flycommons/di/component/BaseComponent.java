/*
 * Building the component runs BaseModule registration into the shared DIContainer, and
 * getBaseClass then returns the BaseClass instance that registration stored.
 */
package com.norroria.flycommons.di.component;

import android.content.Context;

import com.norroria.di.DIContainer;
import com.norroria.flycommons.BaseClass;
import com.norroria.flycommons.di.module.BaseModule;

public final class BaseComponent {
    public BaseComponent(Context context) {
        new BaseModule().initialize();
    }

    public final BaseClass getBaseClass() {
        return DIContainer.INSTANCE.getInstance(BaseClass.class);
    }
}
