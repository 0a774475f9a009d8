package com.lanlazo.stp;

import java.util.EventObject;

/**
 * Base of all events: a source plus a typed payload. The source must not be null (EventObject
 * rejects it), and the payload is serialized with the event.
 */
public class CommonEventObject<T> extends EventObject {

    private static final long serialVersionUID = -3350484372745562614L;

    /**
     * 事件数据
     */
    protected T data;

    public CommonEventObject(Object source, T data) {
        super(source);
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[source=" + source + ", data=" + data + "]";
    }

}
