// Store, checkout and donations endpoints of the stand-in server: shipping addresses, saved cards,
// checkout defaults, orders, auction bids, order and bid history, store items, store categories
// and donation causes. No card payment processor is connected, so cards cannot be added and cash
// orders are refused; points orders and points bids work against the membership's balance, which
// is kept on the membership seed (pointsBalance).
// Lists answer as { data: [...], paginator: { num_pages, count } }.

module.exports = (api, db) => {
  // --- data ---

  const iso = date => date.toISOString().replace(/\.\d{3}Z$/, 'Z');
  const daysFromNow = days => new Date(Date.now() + days * 24 * 3600 * 1000);
  const datetime = (startDays, endDays) => ({
    start: { utc: iso(daysFromNow(startDays)), utc_formatted: iso(daysFromNow(startDays)) },
    end: { utc: iso(daysFromNow(endDays)), utc_formatted: iso(daysFromNow(endDays)) },
  });

  db.storeCategories = [
    { id: 1, name: 'Apparel' },
    { id: 2, name: 'Accessories' },
    { id: 3, name: 'Digital items' },
  ];

  db.donationCauses = [
    { id: 1, title: 'Youth Academy', description: 'Training kits and coaching for young players.' },
    { id: 2, title: 'Community Pitches', description: 'Keeping local pitches open and playable.' },
  ];

  // kind: 'listing' (exclusive), 'timed' (time-limited listing), 'auction', 'bundle', 'donation'.
  // Items are stored in the app's JSON field names; categoryId and kind are server-side only.
  db.storeItems = [
    { kind: 'listing', categoryId: 1, id: 3001, name: 'Home Shirt', title: 'Home Shirt', type: 'listing', purchase_type: 'p',
      description: 'This season\'s home shirt.', price_points: 1200, quantity: 40, is_always_available: false,
      is_time_limited: false, is_shippable: true, shipping_price: '0.00', sizes: ['S', 'M', 'L', 'XL'], tags: ['Apparel'], photos: [] },
    { kind: 'listing', categoryId: 2, id: 3002, name: 'Scarf', title: 'Scarf', type: 'listing', purchase_type: 'p',
      description: 'Knitted supporters scarf.', price_points: 400, quantity: 500, is_always_available: true,
      is_time_limited: false, is_shippable: true, shipping_price: '0.00', tags: ['Accessories'], photos: [] },
    { kind: 'listing', categoryId: 3, id: 3003, name: 'Digital Wallpaper Pack', title: 'Digital Wallpaper Pack', type: 'listing', purchase_type: 'p',
      description: 'Wallpapers for phone and desktop.', price_points: 150, quantity: 1000, is_always_available: true,
      is_time_limited: false, is_shippable: false, tags: ['Digital items'], photos: [] },
    { kind: 'listing', categoryId: 2, id: 3004, name: 'Signed Cap', title: 'Signed Cap', type: 'listing', purchase_type: 'c',
      description: 'Cap signed by the first team.', price: '25.00', tax: '2.00', quantity: 10, is_always_available: false,
      is_time_limited: false, is_shippable: true, shipping_price: '5.00', tags: ['Accessories'], photos: [] },
    { kind: 'timed', categoryId: 1, id: 3101, name: 'Anniversary Hoodie', title: 'Anniversary Hoodie', type: 'listing', purchase_type: 'p',
      description: 'Available for a few days only.', price_points: 2500, quantity: 200, is_always_available: false,
      is_time_limited: true, is_shippable: true, shipping_price: '0.00', datetime: datetime(-1, 4), tags: ['Apparel'], photos: [] },
    { kind: 'auction', categoryId: 1, id: 3201, name: 'Match-worn Shirt', title: 'Match-worn Shirt', type: 'auction', purchase_type: 'p',
      description: 'Worn in the cup final.', minimum_points: 5000, quantity: 1, is_shippable: true, shipping_price: '0.00',
      has_auction_ended: false, is_canceled: false, datetime: datetime(-1, 3), tags: ['Apparel'], photos: [] },
    { kind: 'auction', categoryId: 2, id: 3202, name: 'Stadium Tour for Two', title: 'Stadium Tour for Two', type: 'auction', purchase_type: 'p',
      description: 'A guided tour behind the scenes.', minimum_points: 2000, quantity: 1, is_shippable: false,
      has_auction_ended: false, is_canceled: false, datetime: datetime(-2, 12), tags: ['Digital items'], photos: [] },
    { kind: 'auction', categoryId: 2, id: 3203, name: 'Signed Ball', title: 'Signed Ball', type: 'auction', purchase_type: 'p',
      description: 'Bidding opens soon.', minimum_points: 3000, quantity: 1, is_shippable: true, shipping_price: '0.00',
      has_auction_ended: false, is_canceled: false, datetime: datetime(2, 9), tags: ['Accessories'], photos: [] },
    { kind: 'bundle', id: 3301, name: 'Starter Bundle', title: 'Starter Bundle', type: 'points bundle', purchase_type: 'c',
      price: '4.99', points_quantity: 500, is_always_available: true, is_shippable: false, photos: [] },
    { kind: 'bundle', id: 3302, name: 'Supporter Bundle', title: 'Supporter Bundle', type: 'points bundle', purchase_type: 'c',
      price: '19.99', points_quantity: 2500, is_always_available: true, is_shippable: false, photos: [] },
    { kind: 'donation', causeId: 1, id: 3401, name: 'Kit for a Young Player', title: 'Kit for a Young Player', type: 'donation', purchase_type: 'c',
      description: 'Buys a full training kit.', price: '30.00', is_always_available: true, is_shippable: false, photos: [] },
    { kind: 'donation', causeId: 2, id: 3402, name: 'Pitch Maintenance', title: 'Pitch Maintenance', type: 'donation', purchase_type: 'c',
      description: 'One week of groundskeeping.', price: '15.00', is_always_available: true, is_shippable: false, photos: [] },
  ];

  // Per account: shipping addresses and saved cards; orders and bids per membership.
  db.shippingAddresses = [];
  db.billingCards = [];
  db.orders = [];
  db.bids = [];

  db.countries = [
    { name: 'United States', code: 'US' },
    { name: 'Canada', code: 'CA' },
    { name: 'United Kingdom', code: 'GB' },
  ];

  // --- helpers ---

  const currentMembership = api.actingMembership;

  const membershipJson = m => {
    const a = db.accounts.find(x => x.id === m.accountId) || {};
    return { id: m.id, first_name: a.firstName, last_name: a.lastName, points_balance: m.pointsBalance || 0 };
  };

  const list = value => (value === undefined || value === '' ? [] : String(value).split(','));

  const paginate = (items, query) => api.page(items, query, 10);

  const isEnded = item => item.datetime && new Date(item.datetime.end.utc) < new Date();
  const hasStarted = item => !item.datetime || new Date(item.datetime.start.utc) <= new Date();

  const bidsOn = itemId => db.bids.filter(b => b.itemId === itemId);
  const highestBid = itemId => bidsOn(itemId).reduce((best, b) => (!best || b.points > best.points ? b : best), null);

  // The item as the app reads it, with the viewer's bid state on auctions.
  const itemJson = (item, membership) => {
    const out = Object.assign({}, item);
    delete out.kind; delete out.categoryId; delete out.causeId;
    if (item.kind === 'auction') {
      const mine = membership ? bidsOn(item.id).filter(b => b.membershipId === membership.id) : [];
      const last = mine[mine.length - 1];
      out.bids = {
        membership_has_bid: mine.length > 0,
        membership_bid: last ? { id: last.id, bid_points: String(last.points), bid_with_points: true } : null,
      };
      const top = highestBid(item.id);
      // Bids must beat the current highest bid, so the minimum follows it.
      if (top) out.minimum_points = top.points + 1;
      out.has_auction_ended = isEnded(item);
      if (out.has_auction_ended && top) {
        out.winning_bid = { id: top.id, bid_points: String(top.points), bid_with_points: true };
        const winner = db.memberships.find(m => m.id === top.membershipId);
        out.winner = winner ? membershipJson(winner) : null;
      }
    }
    if (item.causeId) {
      out.cause = db.donationCauses.find(c => c.id === item.causeId) || null;
    }
    return out;
  };

  const sortItems = (items, sort) => {
    const points = i => i.price_points || i.minimum_points || 0;
    const price = i => Number(i.price || i.minimum_price || 0);
    const end = i => (i.datetime ? new Date(i.datetime.end.utc).getTime() : Infinity);
    const by = {
      'a-z': (a, b) => a.name.localeCompare(b.name),
      'z-a': (a, b) => b.name.localeCompare(a.name),
      'price-asc': (a, b) => price(a) - price(b),
      'price-desc': (a, b) => price(b) - price(a),
      'points-asc': (a, b) => points(a) - points(b),
      'points-desc': (a, b) => points(b) - points(a),
      'expiring-asc': (a, b) => end(a) - end(b),
      'expiring-desc': (a, b) => end(b) - end(a),
    }[sort];
    return by ? items.slice().sort(by) : items;
  };

  const auctionStatus = {
    active: i => !i.is_canceled && hasStarted(i) && !isEnded(i),
    completed: i => !i.is_canceled && isEnded(i),
    inactive: i => !i.is_canceled && (!hasStarted(i) || isEnded(i)),
    canceled: i => !!i.is_canceled,
    upcoming: i => !i.is_canceled && !hasStarted(i),
  };

  const requireUser = req => (req.user ? null : api.error(401, 'Authentication required.'));

  const addressJson = a => ({
    full_name: a.fullName, street_address: a.addressLine1, street_address_2: a.addressLine2 || null,
    city: a.city, state: a.state, zip: a.zip, country: a.country, is_default: a.isDefault,
  });

  const cardJson = c => ({
    id: c.id, type: c.type, last4: c.last4, is_default: c.isDefault, exp_month: c.expMonth, exp_year: c.expYear,
    cardholder_name: c.cardholderName,
  });

  const truthy = v => v === true || v === 'true' || v === 'on' || v === '1';

  // Shipping fields are required when the item ships.
  const shippingFrom = (body, item) => {
    if (!item.is_shippable) return { shipping: null };
    const fields = ['shipping_full_name', 'shipping_address', 'shipping_city', 'shipping_state', 'shipping_zip', 'shipping_country'];
    const missing = fields.filter(f => !body[f]);
    if (missing.length) return { error: api.error(400, 'Shipping information is required.', { fields: missing }) };
    return {
      shipping: {
        full_name: body.shipping_full_name, address: body.shipping_address, address_2: body.shipping_address_2 || null,
        city: body.shipping_city, state: body.shipping_state, zip: body.shipping_zip, country: body.shipping_country,
      },
    };
  };

  const orderJson = order => {
    const item = db.storeItems.find(i => i.id === order.itemId);
    const membership = db.memberships.find(m => m.id === order.membershipId);
    const s = order.shipping || {};
    return {
      id: order.id, created: order.created, order_number: order.orderNumber,
      total: order.total, total_points: order.totalPoints, subtotal: order.subtotal, subtotal_points: String(order.totalPoints),
      purchased_with_points: order.withPoints, points: order.totalPoints, quantity: order.quantity, notes: null,
      is_shipped: false, shipping_price: order.shippingPrice,
      shipping_full_name: s.full_name || null, shipping_address: s.address || null, shipping_address_2: s.address_2 || null,
      shipping_city: s.city || null, shipping_state: s.state || null, shipping_zip: s.zip || null, shipping_country: s.country || null,
      listing: item ? itemJson(item, membership) : null,
      transaction: order.withPoints ? null : { amount: order.total, details: { card: { type: order.cardType } } },
      customer: membership ? membershipJson(membership) : null,
    };
  };

  const bidJson = bid => {
    const item = db.storeItems.find(i => i.id === bid.itemId);
    const membership = db.memberships.find(m => m.id === bid.membershipId);
    return {
      id: bid.id, created: bid.created, bid: null, bid_points: bid.points, bid_with_points: true,
      customer_remaining_points: membership ? membership.pointsBalance || 0 : 0,
      is_shipped: false, shipping: bid.shipping, shipping_price: item ? item.shipping_price || null : null,
      author: membership ? membershipJson(membership) : null,
      auction: item ? itemJson(item, membership) : null,
      datetime: { created: { utc: bid.created, utc_formatted: bid.created } },
    };
  };

  // --- shipping addresses ---

  api.get('/settings/shipping-addresses/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    return db.shippingAddresses.filter(a => a.accountId === req.user.id).map(addressJson);
  });

  api.post('/settings/shipping-addresses/create/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    const b = req.body;
    const missing = ['full_name', 'street_address', 'city', 'state', 'zip', 'country'].filter(f => !b[f]);
    if (missing.length) return api.error(400, 'Please fill out all required fields.', { fields: missing });
    const isDefault = truthy(b.is_default);
    if (isDefault) db.shippingAddresses.filter(a => a.accountId === req.user.id).forEach(a => { a.isDefault = false; });
    const address = {
      id: db.nextId(), accountId: req.user.id, fullName: b.full_name, addressLine1: b.street_address,
      addressLine2: b.street_address_2 || null, city: b.city, state: b.state, zip: b.zip, country: b.country, isDefault,
    };
    db.shippingAddresses.push(address);
    return addressJson(address);
  });

  api.get('/settings/countries/', () => db.countries);

  // --- saved cards and checkout defaults ---

  api.get('/settings/billing/cards/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    return db.billingCards.filter(c => c.accountId === req.user.id).map(cardJson);
  });

  // A card is saved from a payment processor token; none is connected here.
  api.post('/settings/billing/cards/create/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    if (!req.body.stripe_token) return api.error(400, 'stripe_token is required.');
    return api.error(402, 'Card payments are not available.');
  });

  api.post('/settings/billing/cards/:id/delete/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    const index = db.billingCards.findIndex(c => c.id === req.params.id && c.accountId === req.user.id);
    if (index === -1) return api.error(404, 'Card not found.');
    db.billingCards.splice(index, 1);
    return {};
  });

  api.post('/settings/billing/default/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    const own = db.billingCards.filter(c => c.accountId === req.user.id);
    const card = own.find(c => c.id === req.body.card_id);
    if (!card) return api.error(404, 'Card not found.');
    own.forEach(c => { c.isDefault = c === card; });
    return cardJson(card);
  });

  api.get('/settings/checkout/defaults/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    const address = db.shippingAddresses.find(a => a.accountId === req.user.id && a.isDefault);
    const card = db.billingCards.find(c => c.accountId === req.user.id && c.isDefault);
    return {
      shipping_address: address ? addressJson(address) : null,
      billing_method: card ? { id: card.id, type: card.type, last4: card.last4, name_on_card: card.cardholderName,
        expiry_month: String(card.expMonth), expiry_year: String(card.expYear), is_default: true } : null,
    };
  });

  // --- store ---

  api.get('/community/listings/categories/', () => ({ data: db.storeCategories }));

  api.get('/store/', req => {
    const q = req.query;
    const membership = currentMembership(req);
    const filters = list(q.filters);
    const categories = list(q.category_id).map(Number);
    let items;
    if (q.type === 'listings') {
      items = db.storeItems.filter(i => (filters.includes('time-limited') ? i.kind === 'timed' : i.kind === 'listing'));
    } else if (q.type === 'auctions') {
      const status = auctionStatus[filters[0]];
      items = db.storeItems.filter(i => i.kind === 'auction' && (!status || status(i)));
    } else if (q.type === 'points_bundle') {
      items = db.storeItems.filter(i => i.kind === 'bundle');
    } else if (q.type === 'donations') {
      items = db.storeItems.filter(i => i.kind === 'donation' && (!q.cause_id || i.causeId === Number(q.cause_id)));
    } else {
      // Search: listings whose name, description or tags hold the query.
      const text = String(q.q || '').toLowerCase();
      items = db.storeItems.filter(i => (i.kind === 'listing' || i.kind === 'timed') && (!text
        || i.name.toLowerCase().includes(text) || (i.description || '').toLowerCase().includes(text)
        || (i.tags || []).some(t => t.toLowerCase().includes(text))));
    }
    if (categories.length) items = items.filter(i => categories.includes(i.categoryId));
    items = sortItems(items, q.sort);
    const page = paginate(items, q);
    page.data = page.data.map(i => itemJson(i, membership));
    return page;
  });

  api.get('/store/:id/', req => {
    const item = db.storeItems.find(i => i.id === Number(req.params.id));
    if (!item) return api.error(404, 'Item not found.');
    return { data: itemJson(item, currentMembership(req)) };
  });

  // --- orders and bids ---

  const nextOrderNumber = () => 'D' + String(db.nextId()).padStart(6, '0');

  // Points order: the balance must cover the price times the quantity, and stock must allow it.
  api.post('/community/store/:id/orders/create/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    const membership = currentMembership(req);
    const item = db.storeItems.find(i => i.id === Number(req.params.id));
    if (!item || !membership) return api.error(404, 'Item not found.');
    if (item.kind === 'auction') return api.error(400, 'Auctions take bids, not orders.');
    if (item.purchase_type !== 'p') return api.error(400, 'This item cannot be bought with points.');
    if (item.datetime && (isEnded(item) || !hasStarted(item))) return api.error(400, 'This item is not available.');
    const quantity = Number(req.body.quantity) || 1;
    if (quantity < 1) return api.error(400, 'quantity must be at least 1.');
    if (!item.is_always_available && item.quantity !== undefined && quantity > item.quantity) {
      return api.error(400, 'Not enough items in stock.');
    }
    const total = item.price_points * quantity;
    if ((membership.pointsBalance || 0) < total) return api.error(400, 'Not enough points.');
    const shipping = shippingFrom(req.body, item);
    if (shipping.error) return shipping.error;
    membership.pointsBalance = (membership.pointsBalance || 0) - total;
    if (!item.is_always_available && item.quantity !== undefined) item.quantity -= quantity;
    const order = {
      id: db.nextId(), orderNumber: nextOrderNumber(), created: iso(new Date()), membershipId: membership.id, itemId: item.id,
      quantity, withPoints: true, totalPoints: total, total: '0.00', subtotal: '0.00',
      shippingPrice: item.shipping_price || '0.00', shipping: shipping.shipping,
    };
    db.orders.push(order);
    return { data: orderJson(order) };
  });

  // Cash order: charged to a saved card of the user. No payment processor is connected here, so
  // once the order is checked the charge is refused and no order is kept.
  api.post('/listings/listing/:id/orders/create/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    const membership = currentMembership(req);
    const item = db.storeItems.find(i => i.id === Number(req.params.id));
    if (!item || !membership) return api.error(404, 'Item not found.');
    if (item.purchase_type !== 'c' || item.kind === 'auction') return api.error(400, 'This item cannot be bought with a card.');
    const card = db.billingCards.find(c => c.id === req.body.stripe_card_id && c.accountId === req.user.id);
    if (!card) return api.error(400, 'A saved card is required.');
    const quantity = Number(req.body.quantity) || 1;
    if (quantity < 1) return api.error(400, 'quantity must be at least 1.');
    if (!item.is_always_available && item.quantity !== undefined && quantity > item.quantity) {
      return api.error(400, 'Not enough items in stock.');
    }
    const shipping = shippingFrom(req.body, item);
    if (shipping.error) return shipping.error;
    const unit = item.kind === 'donation' && req.body.custom_amount ? Number(req.body.custom_amount) : Number(item.price);
    if (!(unit > 0)) return api.error(400, 'Invalid amount.');
    return api.error(402, 'Card payments are not available.');
  });

  // Points bid: the auction must be running, the bid must meet the minimum and beat the current
  // highest bid, and the membership's balance must cover it. The bid is kept.
  api.post('/community/store/:id/bids/create/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    const membership = currentMembership(req);
    const item = db.storeItems.find(i => i.id === Number(req.params.id) && i.kind === 'auction');
    if (!item || !membership) return api.error(404, 'Auction not found.');
    if (item.is_canceled || !hasStarted(item) || isEnded(item)) return api.error(400, 'This auction is not open for bids.');
    if (req.body.bid_points === undefined) return api.error(400, 'bid_points is required.');
    const points = Number(req.body.bid_points);
    if (!Number.isInteger(points) || points <= 0) return api.error(400, 'Invalid bid amount.');
    if (points < item.minimum_points) return api.error(400, 'The bid is below the starting bid.');
    const top = highestBid(item.id);
    if (top && points <= top.points) return api.error(400, 'The bid must be higher than the current bid.');
    if ((membership.pointsBalance || 0) < points) return api.error(400, 'Not enough points.');
    const shipping = shippingFrom(req.body, item);
    if (shipping.error) return shipping.error;
    const bid = { id: db.nextId(), itemId: item.id, membershipId: membership.id, points, created: iso(new Date()), shipping: shipping.shipping };
    db.bids.push(bid);
    return bidJson(bid);
  });

  api.get('/store/history/orders/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    const membership = currentMembership(req);
    const orders = db.orders.filter(o => membership && o.membershipId === membership.id).slice().reverse();
    const page = paginate(orders, req.query);
    page.data = page.data.map(orderJson);
    return page;
  });

  api.get('/store/history/bids/', req => {
    const denied = requireUser(req);
    if (denied) return denied;
    const membership = currentMembership(req);
    const bids = db.bids.filter(b => membership && b.membershipId === membership.id).slice().reverse();
    const page = paginate(bids, req.query);
    page.data = page.data.map(bidJson);
    return page;
  });

  // --- donations ---

  api.get('/categories/causes/', req => {
    let causes = db.donationCauses;
    if (req.query.has_donations === 'on') {
      causes = causes.filter(c => db.storeItems.some(i => i.kind === 'donation' && i.causeId === c.id));
    }
    return paginate(causes, req.query);
  });
};
