// Stand-in for DBFlow's BaseModel (not served): b() is exists, d() insert, e() update, each through the model's
// registered adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.e(getClass());
    }

    public boolean b() {
        return adapter().exists(this);
    }

    public long d() {
        return adapter().insert(this);
    }

    public boolean e() {
        return adapter().update(this);
    }
}
