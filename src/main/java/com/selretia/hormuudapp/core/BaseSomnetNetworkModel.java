package com.selretia.hormuudapp.core;

/**
 * Common base of the models exchanged with the servers.
 */
public class BaseSomnetNetworkModel {
}
