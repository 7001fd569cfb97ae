package com.allator.model.chat.chatmessage;

/**
 * Two chat kinds, help and re, as enum constants.
 */
public enum TypeChat {
    help,
    re;
}
