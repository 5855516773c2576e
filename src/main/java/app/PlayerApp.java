package app;
public class PlayerApp {}
