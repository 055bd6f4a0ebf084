/*
 * Holds an outcome as four public fields, succ, decrease, errorCode and uuid, all filled by the
 * single constructor.
 */
package com.selvavik.hotel.event;

public class AlixFinishedEvent {

    public boolean succ;
    public String decrease;
    public String errorCode;
    public String uuid;

    public AlixFinishedEvent(boolean succ,String decrease,String errorCode,String uuid){
        this.succ=succ;
        this.decrease=decrease;
        this.errorCode=errorCode;
        this.uuid=uuid;
    }
}
