/*
 * Funnels every level, d, i and e, into one log(tag, msg) method; the three-argument d joins the
 * message and the object with a colon.
 */
package com.samsung.knox.attesation.blobvalidator.library;

class Log {
    static void d(String tag, String msg){
        log(tag,msg);
    }

    static void d(String tag, String msg, Object o){
        log(tag,msg+":"+o);
    }

    static void log(String tag, String msg) {
    }

    static void i(String tag, String msg){
        log(tag, msg);

    }

    static void e(String tag, String msg){
        log(tag, msg);
    }
}
