/*
 * Runnable that, when run, hands its owner's demo field to MFIDemo.updateBoardList.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

final class DemoStarter implements Runnable {
	
	private DisconnectListener owner;
	
	DemoStarter(DisconnectListener owner) {
        this.owner = owner;
    }

	public final void run() {
        MFIDemo.updateBoardList(this.owner.demo);
	}
}
