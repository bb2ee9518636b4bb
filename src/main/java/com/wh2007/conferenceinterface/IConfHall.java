/*
 * Declares an empty conference hall interface with no members.
 */
package com.wh2007.conferenceinterface;

public interface IConfHall {
}
