package com.evrinex.helpers.network;

/** Semantics for broadcasting connection status in a health like readable form */
public enum ConnectionStatus {
   /**
    * Also sent when a request threw before any response arrived.
    */
   NO_CONNECTION,
   SLOW_CONNECTION,
   OK_CONNECTION;
}
