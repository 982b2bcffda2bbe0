/*
 * Field-less event object whose class alone identifies what happened.
 */
package com.dortevex.ota.event;

public class Md5CheckFailEvent {

    public Md5CheckFailEvent() {

    }
}
