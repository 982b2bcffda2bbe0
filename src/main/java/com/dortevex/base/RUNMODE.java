/*
 * Lists the run modes; a mutable static field holds the current one and starts as qa.
 */
package com.dortevex.base;

public enum RUNMODE {
    ci,
    qa,
    pr;
    public static RUNMODE current = qa;
    public static boolean is_production(){
        return current == pr;
    }
}
