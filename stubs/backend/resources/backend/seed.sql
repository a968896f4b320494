-- Backend replacement: seed data. Sign in with andi / andi123 (KADIV. of SALES),
-- budi / budi123 (SALES) or citra / citra123 (FINANCE).
INSERT INTO karyawan VALUES
  ('K001', 'andi', 'andi123', 'Andi Saputra', 'SALES', 'KADIV.', 'Jakarta', 'andi@mysag.test', '6281200000001'),
  ('K002', 'budi', 'budi123', 'Budi Santoso', 'SALES', 'STAFF', 'Jakarta', 'budi@mysag.test', '6281200000002'),
  ('K003', 'citra', 'citra123', 'Citra Lestari', 'FINANCE', 'STAFF', 'Bandung', 'citra@mysag.test', '6281200000003');
INSERT INTO outlet VALUES
  ('OUT001', 'Toko Sumber Rejeki', 106.827153, -6.175392),
  ('OUT002', 'Toko Maju Jaya', 107.619123, -6.917464);
INSERT INTO pengaturan VALUES ('limitgps', '100');
INSERT INTO jenis_cuti VALUES ('Cuti Tahunan', 12), ('Cuti Besar', 30);
INSERT INTO jenis_izin VALUES ('Izin Menikah', 3), ('Izin Duka', 2), ('Izin Melahirkan', 90);
