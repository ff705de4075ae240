package com.torlavex.cs.config;

public class AttributeEntry {
}
