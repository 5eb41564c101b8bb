package com.symenex.models;

/**
 * A message between friends, as User keeps them and the messages list shows them. Nothing fills
 * messages yet.
 */
public class Message {
}
