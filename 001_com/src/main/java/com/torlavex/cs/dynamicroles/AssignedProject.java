package com.torlavex.cs.dynamicroles;

public class AssignedProject {
}
