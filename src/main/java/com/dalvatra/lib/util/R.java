package com.dalvatra.lib.util;

public final class R {
  private R() {
  }

  public static final class id {
    public static final int tag_view_offset = 2131231154;

    private id() {
    }
  }

  public static final class string {
    public static final int disk_cache_not_enough = 2131755121;

    public static final int save_album_failed = 2131755240;

    public static final int save_album_success = 2131755241;

    public static final int wait = 2131755299;

    public static final int wait_for_days = 2131755300;

    public static final int wait_for_hours = 2131755301;

    public static final int wait_for_hours_minutes = 2131755302;

    public static final int wait_for_minutes = 2131755303;

    public static final int wait_for_minutes_seconds = 2131755304;

    public static final int wait_for_seconds = 2131755305;

    private string() {
    }
  }

  public static final class xml {
    public static final int jmtech_file_provider = 2131951618;

    private xml() {
    }
  }
}
