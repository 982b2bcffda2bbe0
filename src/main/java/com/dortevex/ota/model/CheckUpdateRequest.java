/*
 * Update-check request holding the display serial, ROM name and ROM version, on top of the
 * transaction id that it hands to BaseRequest.
 */
package com.dortevex.ota.model;

import com.dortevex.base.network.BaseRequest;

public class CheckUpdateRequest extends BaseRequest {

    private String display_sn;
    private String rom_name;
    /**
     * An int, so it stays 0 if setRom_version is never called.
     */
    private int rom_version;

    public CheckUpdateRequest(String trans_id) {
        super(trans_id);
    }

    public String getDisplay_sn() {
        return display_sn;
    }

    public void setDisplay_sn(String display_sn) {
        this.display_sn = display_sn;
    }

    public String getRom_name() {
        return rom_name;
    }

    public void setRom_name(String rom_name) {
        this.rom_name = rom_name;
    }

    public int getRom_version() {
        return rom_version;
    }

    public void setRom_version(int rom_version) {
        this.rom_version = rom_version;
    }
}
