package me.gall.sgp.sdk.entity.app;

import java.util.Properties;

/**
 * Stand-in for an SGP player: its fields are kept as the properties that the service stores.
 */
public class SgpPlayer {

    public final Properties properties = new Properties();

    public void setName(String name) {
        properties.setProperty("name", name);
    }

    public void setLevel(Integer level) {
        properties.setProperty("level", level.toString());
    }

    public void setType(String type) {
        properties.setProperty("type", type);
    }

    public void setVip(Integer vip) {
        properties.setProperty("vip", vip.toString());
    }

    public void setCustomId(String customId) {
        properties.setProperty("customId", customId);
    }

    public String getCustomId() {
        return properties.getProperty("customId");
    }
}
