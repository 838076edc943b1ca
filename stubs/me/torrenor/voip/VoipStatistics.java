// Stand-in for the call statistics of the outside me.torrenor.voip media engine (native underneath, not
// available); the app only passes the object along, so it carries nothing.
package me.torrenor.voip;

public class VoipStatistics {
}
