package com.dalvatra.lib.purchase.google;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int google_billing_already_owned = 2131755135;

    public static final int google_billing_client_ready = 2131755136;

    public static final int google_billing_order_not_purchased = 2131755137;

    public static final int google_billing_payload_length_invalid = 2131755138;

    public static final int google_billing_purchase_already_confirmed = 2131755139;

    public static final int google_billing_purchase_failed = 2131755140;

    public static final int google_billing_purchase_pending = 2131755141;

    public static final int google_billing_query_billing_empty = 2131755142;

    public static final int google_billing_query_product_failed = 2131755143;

    public static final int google_billing_same_product_in_purchase = 2131755144;

    public static final int google_billing_start_flow_failed = 2131755145;

    public static final int google_billing_success = 2131755146;

    public static final int google_billing_unavailable = 2131755147;

    private string() {
    }
  }
}
