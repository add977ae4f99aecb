// Stand-in for the Baidu navigation SDK's BNRoutePlanNode (renderer: not served by any registry).
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {

	public enum CoordinateType {
		GCJ02
	}
}
