package com.unity3d.player;

/** Stand-in for the Unity engine, which is not on these machines: prints what it would send. */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String parameter) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + parameter + ")");
	}
}
