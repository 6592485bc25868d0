package me.gall.sgp.sdk.entity;

/**
 * Stand-in for an SGP server that route() answers.
 */
public class Server {

    private final String address;

    public Server(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
