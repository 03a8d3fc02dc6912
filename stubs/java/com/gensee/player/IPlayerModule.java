// Stand-in for the Gensee live SDK's IPlayerModule (not served): a part of the player that a view can be bound to.
package com.gensee.player;

public interface IPlayerModule {
}
