package mobi.alriro.ffplayerlib.resource;
public class DownloadThreadPoolExecutor {}
