// Stand-in for Google Play Games' GameRequestBuffer: the requests of one load.
package com.google.android.gms.games.request;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class GameRequestBuffer extends DataBuffer<GameRequest> {

	GameRequestBuffer(List<GameRequest> requests) {
		super(requests);
	}
}
