/*
 * Carries no data, so a receiver can tell it apart only by type.
 */
package com.dortevex.ota.event;

public class NewVersionEvent {
    
    public NewVersionEvent(){
        
    }
}
